/*
 * Loads the list of machines bound to one user from the region server. BuildParams sends only the
 * user ID as u. ParseResult turns each element of d.list into a Machine, and getMachines returns
 * the result. run calls the inherited Perform.
 */
package com.galneto.haiermofang.config;

import android.content.Context;

import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.entities.Machine;
import com.pelmelio.webInterface.InterfaceBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备列表
 */
public class MachineListService extends InterfaceBase {

	/**
	 * The list starts empty and is only ever replaced by a non-null list, so getMachines never
	 * returns null.
	 */
	private ArrayList<Machine> machines = new ArrayList<Machine>();
	private String userId;

	/**
	 * 获取设备列表
	 * 
	 * @param ctx
	 * @param userId
	 *            APP用户ID
	 * @param onServiceListener
	 */
	public MachineListService(Context ctx, String userId,
			OnServiceListener onServiceListener) {

		super(ctx);
		this.onServiceListener = onServiceListener;
		this.hostUrl_ = ((MainApplication) ctx.getApplicationContext())
				.getRegion() + "/basekqjhq/user/getApparatus.do?";
		this.userId = userId;
	}

	@Override
	protected void BuildParams() {
		StringBuilder sb = new StringBuilder();

		sb.append("u=").append(userId);

		this.rawReq_ = sb.toString();
	}

	@Override
	protected void ParseResult(String data, JSONObject jobj) {
		if (jobj == null || jobj.isNull("d"))
			return;

		JSONObject result = null;

		try {
			result = jobj.getJSONObject("d");
			// If the response has no list, the previous contents are kept. An empty JSON array, by
			// contrast, replaces them with an empty list.
			if (result.isNull("list")) {
				return;
			}
			JSONArray jarr = result.getJSONArray("list");
			// Entries are collected in a local list that is swapped in only after every element
			// has parsed. A JSONException partway through leaves the old list in place.
			ArrayList<Machine> al = new ArrayList<Machine>();
			for (int i = 0; i < jarr.length(); i++) {
				Machine machine = Machine.machineWithJson(jarr.getJSONObject(i));
				al.add(machine);
			}
			this.machines = al;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public ArrayList<Machine> getMachines() {
		return machines;
	}

	@Override
	public void run() {
		Perform();
	}
}
