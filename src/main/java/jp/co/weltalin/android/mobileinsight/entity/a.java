/*
 * Abstract holder for ten values kept in protected fields that subclasses fill. Each value is read
 * back through the getter of the same letter, and e() reads field e_2. The numbers start at zero,
 * the strings empty, the flag false, and the list and map empty. e() and j() hand out the stored
 * list and map themselves, so a caller's edits change this object. The context k is set once by
 * the constructor and has no getter.
 */
package jp.co.weltalin.android.mobileinsight.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class a {
    protected long a = 0L;
    protected long b = 0L;
    protected String c = "";
    protected String d = "";
    protected List<Integer> e_2 = new ArrayList<Integer>();
    protected boolean f = false;
    protected long g = 0L;
    protected long h = 0L;
    protected int i = 0;
    protected Map<String, Object> j = new HashMap<String, Object>();
    protected final Context k;

    protected a(Context k) {
        this.k = k;
    }

    public long a() {
        return a;
    }

    public long b() {
        return b;
    }

    public String c() {
        return c;
    }

    public String d() {
        return d;
    }

    public List<Integer> e() {
        return e_2;
    }

    public boolean f() {
        return f;
    }

    public long g() {
        return g;
    }

    public long h() {
        return h;
    }

    public int i() {
        return i;
    }

    public Map<String, Object> j() {
        return j;
    }
}
