package shared.core.base.model;

import java.math.BigDecimal;

/**
 * A VIP product of the app server: its price, the limit (discount) price when one is offered, its
 * name and the months of membership it buys. The categories are the product lists of the TV
 * channels.
 */
public class Product {

    public static final long CATEGORY_ID_TV_MEMBER = 1;
    public static final long CATEGORY_ID_JSDX_TV_MEMBER = 2;
    public static final long CATEGORY_ID_QIANXUN_TV_MEMBER = 3;
    public static final long CATEGORY_ID_AMAZON_MEMBER = 4;

    private long id;
    private String name;
    private BigDecimal price;
    private BigDecimal limitPrice;
    private int months;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getLimitPrice() {
        return limitPrice;
    }

    public int getMonths() {
        return months;
    }
}
