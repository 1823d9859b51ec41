/*
 * Builds a firmware descriptor from a newline-separated text report. The entries at indexes 1 to 4
 * are matched by keyword: the chip, board and manufacturer values are joined into prefix, and the
 * system version entry supplies fmversion. The remaining fields are only read through getters and
 * toString, and the parser never assigns them.
 */
package com.quavitia.deviceapi.entity;

import arn.utils.BeanBase;

public class FirmwareVersion extends BeanBase {


    private String prefix;
    private String size;
    private String md5;
    private String filepath;
    private String fmversion;
    private String releaseTime;
    private String author;
    private String notes;
    private String type;

    /**
     * Returns null for null or empty input, and for any exception thrown while parsing, such as a
     * report with fewer than five lines or a version line with no space after the value. The entry
     * at index 0 is never read.
     */
    public static FirmwareVersion getFirmwareVersion(String filterData) {

        try {
            FirmwareVersion info = new FirmwareVersion();

            if (filterData == null || filterData.isEmpty()) {
                return null;
            }
            // Example: "chip=A1", "board=B2" and "manufacturer=M" at indexes 1 to 3 give prefix
            // "A1B2M", with no separator between the parts.
            String[] lines = filterData.split("\n");
            StringBuilder tagBuilder = new StringBuilder();

            // Each check only needs the keyword somewhere in the line, but the value is cut at the
            // fixed length of "key=", so the key is expected at the start of the line.
            if (lines[1].contains("chip")) {
                tagBuilder.append(lines[1].substring("chip=".length()).trim());
            }

            if (lines[2].contains("board")) {
                tagBuilder.append(lines[2].substring("board=".length()).trim());
            }

            if (lines[3].contains("manufacturer")) {
                tagBuilder.append(lines[3].substring("manufacturer=".length()).trim());
            }
            if (lines[4].contains("system version")) {
                String temp = lines[4].substring("system version=".length());
                // Keeps the text up to the first space: "system version=1.2 build7" gives temp
                // "1.2 build7" and fmversion "1.2".
                info.fmversion = temp.substring(0, temp.indexOf(" ")).trim();
            }

            // Stays the empty string when none of the three keywords matched.
            info.prefix = tagBuilder.toString();
            return info;

        } catch (Exception e) {
            return null;
        }
    }

    public String getAuthor() {
        return author;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFmversion() {
        return fmversion;
    }

    public String getMd5() {
        return md5;
    }

    public String getNotes() {
        return notes;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "FirmwareEntity{" +
                "prefix='" + prefix + '\'' +
                ", size='" + size + '\'' +
                ", md5='" + md5 + '\'' +
                ", filepath='" + filepath + '\'' +
                ", fmversion='" + fmversion + '\'' +
                ", releaseTime='" + releaseTime + '\'' +
                ", author='" + author + '\'' +
                ", notes='" + notes + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
