/*
 * Turns an amount into display text using the currency symbol and symbol placement mode set for
 * the register currently selected in RegConnectInfo. Each method looks up a FormCurrencySymbol
 * from RegisterSettings and hands its symbol and addmode to RegisterAmount.format. The two format
 * overloads differ only in whether a Context is passed to the lookup. The CE1, CE2 and EuroSub
 * variants read separate settings and handle a missing one differently.
 */
package jp.co.dradania.exconnect.common;

import android.content.Context;

import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;

/**
 * 通貨フォーマット処理を提供するクラス。
 */
public class RegisterCurrency {

    /**
     * 通貨フォーマットで文字列化して返す。
     * @param amount 金額
     * @param pos 操作部種別
     * @return String 通貨フォーマットされた文字列
     */
    public static String format(final long amount, final RegSetType pos){
        String currency = "";
        String sym = "";
        // When no setting exists for this register and operation type, the amount goes to
        // formatLong instead, so no symbol or placement mode is applied.
        FormCurrencySymbol fmType =  RegisterSettings.getFormCurrencySymbol(RegConnectInfo.getSelectRegCode(), pos);
        if(fmType != null){
            sym = fmType.getSym();
            currency = RegisterAmount.format(amount, sym, fmType.getAddmode());
        }else{
            currency = RegisterFormats.S_CURRENCY.formatLong(amount);
        }
        return currency;
    }

    /**
     * 通貨フォーマットで文字列化して返す。<p>
     * @param context Context
     * @param amount 金額
     * @param pos 操作部種別
     * @return String 通貨フォーマットされた文字列
     */
    public static String format(final Context context, final long amount, final RegSetType pos){
        String currency = "";
        String sym = "";
        // Same lookup as the overload above, with the Context passed through to RegisterSettings.
        FormCurrencySymbol fmType =  RegisterSettings.getFormCurrencySymbol(context, RegConnectInfo.getSelectRegCode(), pos);
        if(fmType != null){
            sym = fmType.getSym();
            currency = RegisterAmount.format(amount, sym, fmType.getAddmode());
        }else{
            currency = RegisterFormats.S_CURRENCY.formatLong(amount);
        }
        return currency;
    }


    /**
     * 基本通貨フォーマットで文字列化して返す。
     * @param amount 金額
     * @return String 通貨フォーマットされた文字列
     */
    public static String formatCE1(final long amount){
        String currency = "";
        String sym = "";
        // Unlike format, a missing setting does not switch to formatLong. The amount still goes
        // through RegisterAmount.format with an empty symbol and addmode -1, the same pair
        // FormCurrencySymbol.isDefaultSymbol treats as the default.
        int addmode = -1;
        FormCurrencySymbol fmType =  RegisterSettings.getFormCurrencySymbolCE1(RegConnectInfo.getSelectRegCode());
        if(fmType != null){
            sym = fmType.getSym();
            addmode = fmType.getAddmode();
        }
        currency = RegisterAmount.format(amount, sym ,addmode);
        return currency;
    }

    /**
     * 参照通貨フォーマットで文字列化して返す。
     * @param amount 金額
     * @return String 通貨フォーマットされた文字列
     */
    public static String formatCE2(final long amount){
        String currency = "";
        String sym = "";
        int addmode = -1;
        // Reads the CE2 setting; a missing one falls back to the empty symbol and -1 as in
        // formatCE1.
        FormCurrencySymbol fmType =  RegisterSettings.getFormCurrencySymbolCE2(RegConnectInfo.getSelectRegCode());
        if(fmType != null){
            sym = fmType.getSym();
            addmode = fmType.getAddmode();
        }
        currency = RegisterAmount.format(amount, sym, addmode);
        return currency;
    }

    /**
     * EURO補助通貨フォーマットで文字列化して返す。
     * @param amount 金額
     * @return String 通貨フォーマットされた文字列
     */
    public static String formatEuroSub(final long amount){
        String currency = "";
        String sym = "";
        int addmode = -1;
        // Same fallback as formatCE1, using the EuroSub setting.
        FormCurrencySymbol fmType =  RegisterSettings.getFormCurrencySymbolEuroSub(RegConnectInfo.getSelectRegCode());
        if(fmType != null){
            sym = fmType.getSym();
            addmode = fmType.getAddmode();
        }
        currency = RegisterAmount.format(amount, sym, addmode);
        return currency;
    }
}
