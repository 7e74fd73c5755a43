/*
 * The event-prompt reply. Its "data" object is mapped to EventDialogInfo with Gson; a missing or
 * non-object data gives an EventDialogInfo whose content is null, never a null info.
 */
package com.elnezo.account.floating.http;

import com.google.gson.Gson;
import com.elnezo.http.ResponseCluster;

import org.json.JSONObject;

public class EventDialogCallResult extends ResponseCluster {
    public EventDialogInfo eventDialogInfo;

    @Override
    public void fill(String json) throws Exception {
        JSONObject o = parse(json);
        JSONObject data = o.optJSONObject("data");
        eventDialogInfo = data == null ? new EventDialogInfo()
                : new Gson().fromJson(data.toString(), EventDialogInfo.class);
    }
}
