package app.core.common.bean;

/**
 * A campaign's look of the VIP page: its background image, and per product tile (12, 6 and 1
 * months) a background colour, a remark text and an optional app URL that the tile opens instead
 * of buying; plus the colours of the prices and remarks.
 */
public class VipPageConfig {

    private String pageBgImg;
    private String color12;
    private String color6;
    private String color1;
    private String click12;
    private String click6;
    private String click1;
    private String descText12;
    private String descText6;
    private String descText1;
    private String colorPrice;
    private String colorText;

    public String getPageBgImg() {
        return pageBgImg;
    }

    public String getColor12() {
        return color12;
    }

    public String getColor6() {
        return color6;
    }

    public String getColor1() {
        return color1;
    }

    public String getClick12() {
        return click12;
    }

    public String getClick6() {
        return click6;
    }

    public String getClick1() {
        return click1;
    }

    public String getDescText12() {
        return descText12;
    }

    public String getDescText6() {
        return descText6;
    }

    public String getDescText1() {
        return descText1;
    }

    public String getColorPrice() {
        return colorPrice;
    }

    public String getColorText() {
        return colorText;
    }
}
