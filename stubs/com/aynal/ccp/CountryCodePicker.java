// Stand-in for the maker's own country code picker, which no registry serves: it shows the selected
// country and its calling code, and hands number checks on to libphonenumber. Only the members the
// app calls.
package com.aynal.ccp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class CountryCodePicker extends AppCompatTextView {

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private String nameCode;
    private EditText numberField;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Selects the country by its ISO code, such as "BD". */
    public void setCountryForNameCode(String nameCode) {
        this.nameCode = nameCode == null ? null : nameCode.toUpperCase();
        setText(this.nameCode + " +" + util.getCountryCodeForRegion(this.nameCode));
    }

    /** Ties the number field whose text the checks below read. */
    public void registerCarrierNumberEditText(EditText numberField) {
        this.numberField = numberField;
    }

    /** Whether the tied field holds a valid number for the selected country. */
    public boolean isValidFullNumber() {
        Phonenumber.PhoneNumber number = parse();
        return number != null && util.isValidNumberForRegion(number, nameCode);
    }

    /** The tied field's number in international form, such as "+8801712345678". */
    public String getFullNumberWithPlus() {
        Phonenumber.PhoneNumber number = parse();
        return number == null ? "" : util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    private Phonenumber.PhoneNumber parse() {
        try {
            return util.parse(numberField.getText().toString(), nameCode);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
