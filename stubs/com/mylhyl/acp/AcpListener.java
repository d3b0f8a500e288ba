/*
 * Stand-in for the Acp permission library's listener (a small working replacement).
 */
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
