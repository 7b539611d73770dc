/*
 * Single-method callback interface whose implementers receive an arbitrary object.
 */
package com.peldatix.team.push.huawei;

public interface DialogListener {
    void refreshActivity(Object object);
}
