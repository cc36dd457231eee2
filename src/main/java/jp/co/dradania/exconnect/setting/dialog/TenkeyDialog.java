/*
 * Numeric keypad dialog that builds a number as a string in oldValue and copies it to the display
 * text view after each key. Digits go through builderValue, which in scanning-code mode appends
 * freely up to maxLength and otherwise applies number rules: no leading zeros, an integer part
 * limited by maxLength and at most decimalLength digits after the locale's decimal separator. The
 * separator key works only when decimalLength is positive. OK reports POSITIVE with the string,
 * rewritten with a fixed four-digit fraction when decimals are on, and Cancel reports NEGATIVE.
 * The setters return this for chaining after construction.
 */
package jp.co.dradania.exconnect.setting.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.dradania.exconnect.R;

/**
 * TenKey Dialog with decimal
 *
 */
public class TenkeyDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Serves as the decimal separator key; setDecimalLength relabels it with the locale separator.
     */
    private Button buttonMinus;

    private String title;

    /**
     * Live input buffer: it starts as the value passed in, changes with every key press and is
     * what OK sends.
     */
    private String oldValue;

    /**
     * Holds only the display text view, keyed by its view id.
     */
    private Map<Integer, TextView> viewMap;

    /**
     * Digit limit, 0 until setMaxLength is called; with 0, scanning mode accepts no digits.
     */
    private int maxLength;

    /**
     * Allowed digits after the separator; 0 or less disables the separator key and the four-digit
     * rewrite on OK.
     */
    private int decimalLength;

    /**
     * When true, digits are appended with no leading-zero handling, and clear empties the buffer
     * instead of setting "0".
     */
    private boolean scanningCodeMode;

    public TenkeyDialog(Context context, int calledByViewId, String title, String oldValue) {
        super(context);
        this.title = title;
        this.oldValue = oldValue;
        this.calledByViewId = calledByViewId;
        this.scanningCodeMode = false;
        initialize(context);
    }

    public TenkeyDialog(Fragment fragment, int calledByViewId, String title, String oldValue) {
        this(fragment.getActivity(), calledByViewId, title, oldValue);
        setResult(fragment);
    }

    public TenkeyDialog setMaxLength(int length) {
        this.maxLength = length;
        return this;
    }

    public TenkeyDialog setDecimalLength(int length) {
        this.decimalLength = length;
        // e.g. with separator ".", an initial "12.0" is shown as "12", while "12.5" is kept.
        if (length > 0) {
            buttonMinus.setText(getDecimalFormatSymbol());
            if (oldValue.endsWith(getDecimalFormatSymbol() + "0")) {
                oldValue = oldValue.replace(getDecimalFormatSymbol() + "0", "");
                updateValue(oldValue);
            }
        }
        return this;
    }

    public TenkeyDialog setScanningCodeMode(boolean mode) {
        this.scanningCodeMode = mode;
        return this;
    }

    private void initialize(Context context) {
        viewMap = new HashMap<>();
        title(title);
        if (Locale.getDefault().getLanguage().equals("ar")) {
            titleGravity(GravityEnum.END);
            buttonsGravity(GravityEnum.END);
        }
        customView(R.layout.setting_dialog_tenkey_layout, true);
        positiveText(context.getString(R.string.dialog_button_ok));
        negativeText(context.getString(R.string.dialog_button_cancel));
        onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // With decimals, the result is the value without separator, padded to four decimal digits
                if (decimalLength > 0) {
                    // e.g. with "." and decimalLength 2: "12.5" becomes "125000", while "12." and
                    // "12" both become "120000"; the integer part and a four-digit fraction are
                    // joined with no separator.
                    String formatSymbol = getDecimalFormatSymbol();
                    if (oldValue.contains(formatSymbol)) {
                        // Pattern.quote is needed because split takes a regex, in which "." would
                        // match any character.
                        String[] str = oldValue.split(Pattern.quote(formatSymbol));
                        // A trailing separator leaves split with a single element, so str[1] is
                        // read only when digits follow the separator.
                        if (!oldValue.endsWith(formatSymbol)) {
                            // Pads short fractions only; a fraction of more than four digits is
                            // kept whole.
                            while (str[1].length() < 4) {
                                str[1] += "0";
                            }
                            oldValue = str[0] + str[1];
                        } else {
                            oldValue = str[0] + "0000";
                        }
                    } else {
                        oldValue += "0000";
                    }
                }
                onResultClick(DialogAction.POSITIVE, oldValue);
            }
        });
        onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                onResultClick(DialogAction.NEGATIVE);
            }
        });
        initButton();
    }

    private String getDecimalFormatSymbol() {
        // Uses the default locale's number format, e.g. "," for German, and falls back to "." when
        // it is not a DecimalFormat.
        NumberFormat numberFormat = NumberFormat.getInstance();
        String symbol = ".";
        if (numberFormat instanceof DecimalFormat) {
            DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) numberFormat).getDecimalFormatSymbols();
            symbol = String.valueOf(decimalFormatSymbols.getDecimalSeparator());
        }
        return symbol;
    }

    private void initButton() {
        TextView textViewInput = customView.findViewById(R.id.textviewInput);
        Button num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, numClear;
        num0 = customView.findViewById(R.id.buttonTenkey0);
        num1 = customView.findViewById(R.id.buttonTenkey1);
        num2 = customView.findViewById(R.id.buttonTenkey2);
        num3 = customView.findViewById(R.id.buttonTenkey3);
        num4 = customView.findViewById(R.id.buttonTenkey4);
        num5 = customView.findViewById(R.id.buttonTenkey5);
        num6 = customView.findViewById(R.id.buttonTenkey6);
        num7 = customView.findViewById(R.id.buttonTenkey7);
        num8 = customView.findViewById(R.id.buttonTenkey8);
        num9 = customView.findViewById(R.id.buttonTenkey9);
        numClear = customView.findViewById(R.id.buttonTenkeyC);
        buttonMinus = customView.findViewById(R.id.buttonMinus);

        num0.setOnClickListener(this);
        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
        num5.setOnClickListener(this);
        num6.setOnClickListener(this);
        num7.setOnClickListener(this);
        num8.setOnClickListener(this);
        num9.setOnClickListener(this);
        numClear.setOnClickListener(this);
        buttonMinus.setOnClickListener(this);

        // The display must be registered before updateValue, which looks it up in viewMap.
        viewMap.put(R.id.textviewInput, textViewInput);
        updateValue(oldValue);

    }

    @Override
    public void onClick(View view) {
        // Plays the click sound for every key, including presses that change nothing.
        view.playSoundEffect(SoundEffectConstants.CLICK);
        switch (view.getId()) {
            case R.id.buttonTenkey0:
                builderValue("0");
                break;
            case R.id.buttonTenkey1:
                builderValue("1");
                break;
            case R.id.buttonTenkey2:
                builderValue("2");
                break;
            case R.id.buttonTenkey3:
                builderValue("3");
                break;
            case R.id.buttonTenkey4:
                builderValue("4");
                break;
            case R.id.buttonTenkey5:
                builderValue("5");
                break;
            case R.id.buttonTenkey6:
                builderValue("6");
                break;
            case R.id.buttonTenkey7:
                builderValue("7");
                break;
            case R.id.buttonTenkey8:
                builderValue("8");
                break;
            case R.id.buttonTenkey9:
                builderValue("9");
                break;
            case R.id.buttonTenkeyC:
                clear();
                break;
            case R.id.buttonMinus:
                // Shows the decimal separator when decimals are allowed
                if (decimalLength <= 0 || oldValue.contains(getDecimalFormatSymbol())) {
                    return;
                }
                // Only one separator is allowed, e.g. "12" becomes "12." and a second press is
                // ignored.
                oldValue += getDecimalFormatSymbol();
                updateValue(oldValue);
                break;
        }
    }

    private void builderValue(String value) {
        if (scanningCodeMode) {
            // Scanning mode appends digits as they are until maxLength, keeping leading zeros:
            // with maxLength 4, "0012" accepts nothing more.
            if (oldValue.length() >= maxLength) {
                return;
            }
            oldValue += value;
            updateValue(oldValue);
            return;
        }
        // Single integer digit: a lone "0" is replaced by the next non-zero digit ("0" then 7
        // gives "7"), a second zero is ignored, and any other digit is appended ("3" then 4 gives
        // "34") without checking maxLength.
        if (!oldValue.contains(getDecimalFormatSymbol()) && oldValue.length() == 1) {
            if ("0".equals(value) && "0".equals(oldValue)) {
                return;
            }
            if (!"0".equals(value) && "0".equals(oldValue)) {
                oldValue = value;
            } else {
                oldValue += value;
            }
        } else if (!oldValue.contains(getDecimalFormatSymbol()) && oldValue.length() < maxLength) {
            // A longer integer part grows only while it is shorter than maxLength.
            oldValue += value;
        } else if (oldValue.contains(getDecimalFormatSymbol()) && (oldValue.length() - oldValue.indexOf(getDecimalFormatSymbol()) - 1 < decimalLength)) {
            // Fraction digits are counted from the separator's index: with decimalLength 2, "1.2"
            // has 3 - 1 - 1 = 1 and accepts a digit to become "1.23", which then rejects further
            // digits.
            oldValue += value;
        }
        // The display is refreshed even when the key was ignored.
        updateValue(oldValue);
    }

    private void clear() {
        if (scanningCodeMode) {
            // Scanning mode clears to empty; number mode resets to "0", so the leading-zero rule
            // applies to the next digit.
            oldValue = "";
        } else {
            oldValue = "0";
        }
        viewMap.get(R.id.textviewInput).setText(oldValue);
    }

    private void updateValue(String value) {
        viewMap.get(R.id.textviewInput).setText(value);
    }

}
