/*
 * Holds one long cluster key on top of ProxyBase; it reads 0 until setEncompassClusterPK is
 * called.
 */
package com.milafen.kmbapi.proxydata;

public class EmployeeLogEldEventClusterPK extends ProxyBase {
    private long encompassClusterPK;

    public final long getEncompassClusterPK() {
        return this.encompassClusterPK;
    }

    public final void setEncompassClusterPK(long encompassClusterPK) {
        this.encompassClusterPK = encompassClusterPK;
    }
}
