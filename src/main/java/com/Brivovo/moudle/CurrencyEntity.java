package com.Brivovo.moudle;

/**
 * 币种 /other/currency 的 list[]; label 即币种代码, 如 "USD"
 */
public class CurrencyEntity {
    private String label;

    public String getLabel() {
        return label;
    }
}
