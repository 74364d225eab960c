/*
 * Adds an MD5 "sign" parameter to request parameters when one of them is keyed "token". The digest
 * covers a request string built from a copy of the list, with the token key passed as the
 * exclusion list, followed by pkey. Lists without a token come back unchanged.
 */
package com.qw1000.popular.model;

import java.util.ArrayList;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.utils.MD5;

public class Signer {
    private static String pkey = "SIGN_KEY_PLACEHOLDER";
    public static ParamList sign(ParamList list) {
        // Holds the keys passed to getRequestString as exclusions; today the only entry is
        // "token".
        final ArrayList<String> withOutList = new ArrayList<>();
        withOutList.add("token");
        boolean iswithOut = false;
        // Scans every parameter, and a match anywhere sets the flag; a second token entry just
        // sets it again.
        for (ParamList.IParam iParam : list.getParamList()) {
            if (withOutList.contains(iParam.getKey())) {
                iswithOut = true;
            }
        }
        // only requests carrying a token get a signature
        if (iswithOut) {
            // The digest is computed before sign is added, so sign is never part of its own input.
            return list.add("sign", MD5.md5(list.copy().getRequestString(withOutList) + pkey));
        } else {
            return list;
        }
    }
}
