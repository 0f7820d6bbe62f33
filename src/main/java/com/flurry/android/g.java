/*
 * Task that runs access$3500 on the held ac only when access$2100 returns true for it.
 */
package com.flurry.android;

final class g extends bk
{
    private ac n;
    
    g(final ac parent) {
        this.n = parent;
    }
    
    @Override
    public final void a() {
        if (ac.access$2100(this.n)) {
            ac.access$3500(this.n);
        }
    }
}
