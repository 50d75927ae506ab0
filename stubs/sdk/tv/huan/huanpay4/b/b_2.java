package tv.huan.huanpay4.b;

/**
 * Stand-in for the Huan pay SDK's order (tv.huan.huanpay4.b), which no registry serves: the
 * fields HuanPayActivity fills, under the SDK's own names.
 */
public class b_2 {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public String g;
    public String j;
    public String l;
    public String m;
    public String n;
    public String r;
    public String s;
    public String t;
}
