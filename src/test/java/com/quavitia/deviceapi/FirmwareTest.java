/*
 * Runs one speaker through a firmware cycle in a fixed order: read its version over HTTP, ask the
 * firmware server for the newest package by the device id, download that package to a temporary
 * directory, push its bytes to the speaker, read the version again, then factory-reset. Each
 * step's Result blocks in get() until its callback arrives, so every step sees the finished effect
 * of the one before it.
 */
package com.quavitia.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavitia.deviceapi.HttpSpeakerTest.Result;
import com.quavitia.deviceapi.entity.FirmwarePackage;
import com.quavitia.deviceapi.entity.FirmwareVersion;
import com.quavitia.deviceapi.request.SysTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import stubs.hosts.firmware.FirmwareServer;
import stubs.hosts.speaker.SpeakerState;

/** Firmware: the speaker's version over its firmware session, the newest package from the firmware server, the upgrade, the factory reset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirmwareTest {

    @Test
    public void checksDownloadsAndPushesFirmwareThenResets() throws Exception {
        SpeakerState speaker = HttpSpeakerTest.ownSpeaker("9", "Sona Study");
        FirmwareServer.start();
        String ip = speaker.ip;

        Result<FirmwareVersion> local = new Result<>();
        SysTask.getFirmware(ip, local);
        assertEquals(speaker.appVersion, local.get().getFmversion());

        // the caller passes the device id; its first 10 characters are the firmware prefix
        Result<FirmwarePackage> pkg = new Result<>();
        SysTask.getFirmwarePackage(speaker.uuid, pkg);
        FirmwarePackage.DataEntity data = pkg.get().data;
        assertEquals("2.1.8.0", data.fmversion);

        // The downloaded file's length must equal the package's size field, which is parsed from a
        // string, so a short download fails here.
        Result<File> file = new Result<>();
        SysTask.downloadFirmwarePackage(Files.createTempDirectory("fw").toString(), "firmware", data.filepath, file);
        byte[] image = Files.readAllBytes(file.get().toPath());
        assertEquals(Integer.parseInt(data.size), image.length);

        Result<Object> pushed = new Result<>();
        SysTask.pushFirmwarePackage(ip, data.fmversion, image, pushed);
        // This only waits for the push to finish and checks it did not fail; its value is not
        // used.
        pushed.get();
        Result<FirmwareVersion> after = new Result<>();
        SysTask.getFirmware(ip, after);
        assertEquals("2.1.8.0", after.get().getFmversion());

        // The name is changed and a favourite added first, so the reset has something to undo:
        // afterwards the name is back to Sona Study and the inserted list holds no songs.
        speaker.setName("Den");
        speaker.configureFavorites("insert", new org.json.JSONArray().put(new JSONObject().put("type", "song")
                .put("song_list", new org.json.JSONArray().put(new JSONObject().put("source", "xiami").put("id", "9")))));
        Result<String> reset = new Result<>();
        SysTask.resetToFactory(ip, reset);
        assertEquals("reset", reset.get());
        assertEquals("Sona Study", speaker.getName());
        assertTrue(speaker.favorites().getJSONObject(0).getJSONArray("song_list").length() == 0);
    }
}
