/*
 * Holds compile-time constants in one place. Most are short text identifiers such as userId,
 * currentBalance or isRemember, each equal to a fixed word. A few carry fixed display or setting
 * text. One is a zero integer, and one is a font path.
 */
package recharge.ag.online.classes;

public class Constants {
    /**
     * Login is the text "false", not a boolean, so comparing it against a boolean flag needs a
     * string comparison or a parse.
     */
    public static final String Login = "false";
    public static final String user ="userType";
    public static final String userId ="userId";
    public static final String outletId ="outletId";
    public static final String oid ="oid";
    public static final String parentId ="parentId";
    public static final String remId="remId";
    public static final String rem_phone_number="phone";
    public static final String rem_password="pass";
    public static final String companyName="companyName";
    public static final String upires="UpiResponseAgonline";
    public static final String currentBalance="currentBalance";
    public static final String utilityBalance="utilityBalance";
    /**
     * kZero is the only numeric constant here; the rest are strings.
     */
    public static final int kZero = 0;
    public static final String holiday_array="holiday_array";
    public static final String ret_holiday_array="ret_holiday_array";
    public static final String bank_array="bank_array";
    public static final String acc_array="acc_array";
    public static final String tokenNumber="tokenNumber";
    public static final String authoKey="authoKey";
    public static final String upiname="Example Pay Store";
    public static final String upiid="0000000000@examplebank";
    public static final String projectKey="Multi";
    public static final String imageArray="imageArray";
    public static final String isRemember="isRemember";
    /**
     * This is a relative path with no leading slash, so it is resolved against whatever base the
     * caller opens it from.
     */
    public static final String fontstyle = "fonts/open-sans.regular.ttf";

}
