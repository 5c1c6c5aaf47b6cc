package com.dalmenia.betdroid_lib.initialize.loadtask.configs;

/**
 * The POS API account URL and access id of one region, parsed by MgmParseConfig.
 */
public class MgmDataConfig {
    private String partnerId;
    private String baseUrlAccount;
    private String regionCode;

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getBaseUrlAccount() {
        return baseUrlAccount;
    }

    public void setBaseUrlAccount(String baseUrlAccount) {
        this.baseUrlAccount = baseUrlAccount;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }
}
