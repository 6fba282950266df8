package com.landarix.nabicontainer;

public class BillingSession {

    /**
     * Signs in to billing.
     *
     * @return always an empty string
     */
    public String logIn() {
        return "";
    };
    
}
