/*
 * Task whose a() passes the held object's c and b fields to FlurryAgent.access$3700.
 */
package com.flurry.android;

final class s extends bk
{
    private a O;
    
    s(final a holder) {
        this.O = holder;
    }
    
    @Override
    public final void a() {
        FlurryAgent.access$3700(this.O.c, this.O.b);
    }
}
