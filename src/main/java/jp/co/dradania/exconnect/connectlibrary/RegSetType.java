/*
 * Lists the connectable register models and maps each one to its per-model file definitions.
 * getModel picks a constant from the first five characters of a register code and a
 * Japan-destination flag. Each getRegXxx accessor then searches the given RegFileEnum nested enum
 * for the constant whose name equals this model's name, and returns null if that enum has none. A
 * new model is therefore found by these accessors only where the RegFileEnum enums declare a
 * constant spelled exactly the same.
 */
package jp.co.dradania.exconnect.connectlibrary;

import jp.co.dradania.exconnect.regfile.logical.RegFileEnum;

/**
 * 接続レジの機種
 * <br>機種ごとのファイル情報は RegFileEnum の同名の定義を返す（その機種の定義がなければ null）
 */
public enum RegSetType {
    /**
     * getModel returns NONE for unknown codes; its lookups find a definition only if a RegFileEnum
     * enum also declares a NONE constant.
     */
    NONE,
    EY200JP,
    EY201,
    EY220JP,
    EY240JP,
    EY240;

    /**
     * レジコードの先頭5文字と仕向け（日本かどうか）から機種を返す
     *
     * @param model   レジコードの先頭5文字
     * @param isJapan 仕向けが日本なら true
     * @return 機種（該当なしは NONE）
     */
    public static RegSetType getModel(String model, boolean isJapan) {
        // Four code prefixes share one model, and only this family is split by destination. For
        // example, "EY541" with isJapan false gives EY240.
        if ("EY240".equals(model) || "EY241".equals(model) || "EY540".equals(model) || "EY541".equals(model)) {
            return isJapan ? EY240JP : EY240;
        }
        // EY220 and EY200 map to their JP constants whatever isJapan says, and EY201 has no JP
        // variant.
        if ("EY220".equals(model)) {
            return EY220JP;
        }
        if ("EY200".equals(model)) {
            return EY200JP;
        }
        if ("EY201".equals(model)) {
            return EY201;
        }
        // A null model also lands here, because each check calls equals on the literal.
        return NONE;
    }

    /**
     * 日本仕向けの機種か
     */
    public boolean isJP() {
        // EY240, EY201 and NONE return false.
        return this == EY200JP || this == EY220JP || this == EY240JP;
    }

    /**
     * For example, EY220JP.getRegReadPop() returns RegReadPop.EY220JP if that enum declares it,
     * and null otherwise.
     */
    public RegFileEnum.RegReadPop getRegReadPop() {
        return get(RegFileEnum.RegReadPop.class);
    }

    public RegFileEnum.RegReceiptLogo getRegReceiptLogo() {
        return get(RegFileEnum.RegReceiptLogo.class);
    }

    public RegFileEnum.RegReceiptAddressImage getRegReceiptAddressImage() {
        return get(RegFileEnum.RegReceiptAddressImage.class);
    }

    public RegFileEnum.RegInvoiceAddressImage getRegInvoiceAddressImage() {
        return get(RegFileEnum.RegInvoiceAddressImage.class);
    }

    public RegFileEnum.RegInvoiceLogoImage getRegInvoiceLogoImage() {
        return get(RegFileEnum.RegInvoiceLogoImage.class);
    }

    public RegFileEnum.RegReceiptAddressTelImage getRegReceiptAddressTelImage() {
        return get(RegFileEnum.RegReceiptAddressTelImage.class);
    }

    public RegFileEnum.RegReceiptAddressTelMessage getRegReceiptAddressTelMessage() {
        return get(RegFileEnum.RegReceiptAddressTelMessage.class);
    }

    public RegFileEnum.RegReceiptCommercialMessage getRegReceiptCommercialMessage() {
        return get(RegFileEnum.RegReceiptCommercialMessage.class);
    }

    public RegFileEnum.RegReceiptBottomMessage getRegReceiptBottomMessage() {
        return get(RegFileEnum.RegReceiptBottomMessage.class);
    }

    public RegFileEnum.RegStoreNameMessage getRegStoreNameMessage() {
        return get(RegFileEnum.RegStoreNameMessage.class);
    }

    public RegFileEnum.RegInvoiceAddressSet getRegInvoiceAddressSet() {
        return get(RegFileEnum.RegInvoiceAddressSet.class);
    }

    public RegFileEnum.RegInvoiceLogo getRegInvoiceLogo() {
        return get(RegFileEnum.RegInvoiceLogo.class);
    }

    public RegFileEnum.RegBottomMessage getRegBottomMessage() {
        return get(RegFileEnum.RegBottomMessage.class);
    }

    public RegFileEnum.RegCommercialMessage getRegCommercialMessage() {
        return get(RegFileEnum.RegCommercialMessage.class);
    }

    public RegFileEnum.RegClerkPermission getRegClerkPermission() {
        return get(RegFileEnum.RegClerkPermission.class);
    }

    public RegFileEnum.RegPrice getRegPrice() {
        return get(RegFileEnum.RegPrice.class);
    }

    public RegFileEnum.RegDeptLink getRegDeptLink() {
        return get(RegFileEnum.RegDeptLink.class);
    }

    public RegFileEnum.RegGroupLink getRegGroupLink() {
        return get(RegFileEnum.RegGroupLink.class);
    }

    public RegFileEnum.RegPopImageCondition getRegPopImageCondition() {
        return get(RegFileEnum.RegPopImageCondition.class);
    }

    public RegFileEnum.RegPopImage getRegPopImage() {
        return get(RegFileEnum.RegPopImage.class);
    }

    public RegFileEnum.RegPopImageLink getRegPopImageLink() {
        return get(RegFileEnum.RegPopImageLink.class);
    }

    public RegFileEnum.RegTaxable getRegTaxable() {
        return get(RegFileEnum.RegTaxable.class);
    }

    public RegFileEnum.RegTaxRate getRegTaxRate() {
        return get(RegFileEnum.RegTaxRate.class);
    }

    public RegFileEnum.RegRound getRegRound() {
        return get(RegFileEnum.RegRound.class);
    }

    public RegFileEnum.RegTaxType getRegTaxType() {
        return get(RegFileEnum.RegTaxType.class);
    }

    public RegFileEnum.RegSaveSD getRegSaveSD() {
        return get(RegFileEnum.RegSaveSD.class);
    }

    public RegFileEnum.RegResetConsecNoOnZ getRegResetConsecNoOnZ() {
        return get(RegFileEnum.RegResetConsecNoOnZ.class);
    }

    /**
     * 指定した RegFileEnum の中から、この機種と同名の定義を返す
     */
    private <E extends Enum<E>> E get(Class<E> type) {
        // Linear scan over the enum's constants comparing names exactly and case-sensitively. The
        // first match is returned, and a missing name yields null rather than an exception.
        for (E e : type.getEnumConstants()) {
            if (e.name().equals(name())) {
                return e;
            }
        }
        return null;
    }
}
