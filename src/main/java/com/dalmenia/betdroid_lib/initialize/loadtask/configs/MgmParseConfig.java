/*
 * Turns a JSON object keyed by region into MgmDataConfig entries held in a map, alongside one
 * separate MgmDataConfig kept on its own. setSportsMgmConfigData adopts the caller's map and adds
 * entries to it, so the caller sees them in its own map.
 */
package com.dalmenia.betdroid_lib.initialize.loadtask.configs;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MgmParseConfig {
    private Map<String, MgmDataConfig> mapMGMData;
    private MgmDataConfig mgmDataConfig = new MgmDataConfig();

    public Map<String, MgmDataConfig> getMapMGMData() {
        return mapMGMData;
    }

    public void setMapMGMData(HashMap<String, MgmDataConfig> mapMGMData) {
        this.mapMGMData = mapMGMData;
    }

    public MgmDataConfig getMgmDataConfig() {
        return mgmDataConfig;
    }

    public void setMgmDataConfig(MgmDataConfig mgmDataConfig) {
        this.mgmDataConfig = mgmDataConfig;
    }


    /**
     * For each top-level key, reads AndroidAccessId and posUrl from the nested object and uses the
     * key as region code, replacing any entry with that key. A parse error or missing field stops
     * the loop and is only printed, keeping entries already added. Example:
     * {"R1":{"AndroidAccessId":"a","posUrl":"u"}} maps R1 to partner a and URL u.
     */
    public void setSportsMgmConfigData(String responseJson, Map<String, MgmDataConfig> mapSportsNodeConfig) {

        this.mapMGMData = mapSportsNodeConfig;
        try {

            JSONObject json = new JSONObject(responseJson);
            Iterator<String> selectedRegion =  json.keys();
            while (selectedRegion.hasNext()) {
                String key = selectedRegion.next();
                Log.i("dynacon-init", key );
                MgmDataConfig mgmDataConfigTmp = new MgmDataConfig();
                JSONObject childObject =  json.getJSONObject(key);
                Log.i("dynacon-init", childObject.getString("AndroidAccessId") );
                mgmDataConfigTmp.setPartnerId(childObject.getString("AndroidAccessId"));
                mgmDataConfigTmp.setBaseUrlAccount(childObject.getString("posUrl"));
                mgmDataConfigTmp.setRegionCode(key);
                this.mapMGMData.put(key, mgmDataConfigTmp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
