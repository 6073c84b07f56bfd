/*
 * Holds what a lookup of a card number's first digits returns. Each value stays null until it is
 * set, and the category is free text while the type and scheme are enums.
 */
package com.payu.base.models;

/**
 * What a card's first digits tell: its category, type and scheme.
 */
public class CardBinInfo extends BaseModel {
    private String cardCategory;
    private CardType cardType;
    private CardScheme cardScheme;

    public String getCardCategory() {
        return cardCategory;
    }

    public void setCardCategory(String cardCategory) {
        this.cardCategory = cardCategory;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public CardScheme getCardScheme() {
        return cardScheme;
    }

    public void setCardScheme(CardScheme cardScheme) {
        this.cardScheme = cardScheme;
    }
}
