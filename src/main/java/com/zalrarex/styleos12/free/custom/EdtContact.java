/*
 * A recipient field whose text is a comma-separated list of contact names or phone numbers. While
 * the contact list view is visible, typing is debounced and the token after the last comma is sent
 * to the listener for filtering. Leaving the field turns the tokens into numbers, shows the
 * message view only for a single recipient and reports the numbers through onDone. setRv and
 * setEdtContactResult must be called before the user types or focus moves, because their values
 * are used without checks.
 */
package com.zalrarex.styleos12.free.custom;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.zalrarex.styleos12.free.item.ItemContact;

import java.util.ArrayList;

public class EdtContact extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {
    private ArrayList<String> arrNum;
    /**
     * Contacts picked through setTextContact, used to map a displayed name back to its number;
     * emptied whenever the text becomes empty.
     */
    private ArrayList<ItemContact> arrContact;
    private EdtContactResult edtContactResult;
    private View rvMessage;
    private View rvContact;
    private View addContact;

    private Handler handler;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String s = getText().toString();
            if (!s.contains(",")) {
                edtContactResult.textFilter(s);
            } else {
                // Example: "Ann,Bo" filters on "Bo", and "Ann," filters on the empty string.
                s = s.substring(s.lastIndexOf(",") + 1);
                edtContactResult.textFilter(s);
            }
        }
    };

    public void setRv(View rvMessage, View rvContact, View addContact) {
        this.rvMessage = rvMessage;
        this.rvContact = rvContact;
        this.addContact = addContact;
    }

    public void setEdtContactResult(EdtContactResult edtContactResult) {
        this.edtContactResult = edtContactResult;
    }

    public EdtContact(Context context) {
        super(context);
        init();
    }

    public EdtContact(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EdtContact(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arrContact = new ArrayList<>();
        arrNum = new ArrayList<>();
        handler = new Handler();

        addTextChangedListener(this);
        setOnFocusChangeListener(this);
    }

    public void setTextContact(ItemContact itemContact) {
        arrContact.add(itemContact);
        String s = getText().toString();
        if (!s.contains(",")) {
            setText(itemContact.getName() + ",");
        } else {
            // Keeps everything up to the last comma and replaces the partial token; "Ann,Bo" plus
            // contact Bob becomes "Ann,Bob,".
            setText(s.substring(0, s.lastIndexOf(",") + 1) + itemContact.getName() + ",");
        }
        setSelection(length());
    }

    /**
     * Does the same rewrite for a typed number but records no contact, so on focus loss the token
     * counts only if it is a global phone number.
     */
    public void setTextContact(String s) {
        String st = getText().toString();
        if (!st.contains(",")) {
            setText(s + ",");
        } else {
            setText(st.substring(0, st.lastIndexOf(",") + 1) + s + ",");
        }
        setSelection(length());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (arrContact != null) {
            if (s.toString().isEmpty()) {
                arrContact.clear();
            }
        }

        // Every change cancels the pending filter. A new one is posted 300 ms later only while the
        // contact list is visible, so quick typing filters once.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            if (rvContact.getVisibility() == View.VISIBLE) {
                handler.postDelayed(runnable, 300);
            }
        }
    }

    public interface EdtContactResult {
        void textFilter(String s);

        void onDone(ArrayList<String> arrayList);

        void onShowMessage(String s);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            addContact.setVisibility(GONE);

            if (rvContact.getVisibility() == View.VISIBLE) {
                rvContact.setVisibility(View.GONE);
            }

            arrNum.clear();
            String s = getText().toString();

            if (!s.isEmpty()) {
                // Only the field text loses its trailing comma; the local string keeps it, and the
                // loop below still ends because the last substring is empty.
                if (s.length() - 1 == s.lastIndexOf(",")) {
                    setText(s.substring(0, s.lastIndexOf(",")));
                }

                // Example: "Ann,Bob," calls addNumber with "Ann", then "Bob", and then stops on
                // the empty string. Tokens are not trimmed, so " Bob" would not match the name
                // "Bob".
                while (!s.isEmpty()) {
                    if (!s.contains(",")) {
                        addNumber(s);
                        break;
                    }
                    addNumber(s.substring(0, s.indexOf(",")));
                    s = s.substring(s.indexOf(",") + 1);
                }

                if (arrNum.size() == 1) {
                    if (rvMessage.getVisibility() == View.GONE) {
                        rvMessage.setVisibility(View.VISIBLE);
                    }

                    edtContactResult.onShowMessage(arrNum.get(0));
                } else {
                    if (rvMessage.getVisibility() == View.VISIBLE) {
                        rvMessage.setVisibility(View.GONE);
                    }
                }
            }

            // Called on every focus loss, with an empty list when no token resolved.
            edtContactResult.onDone(arrNum);

        } else {
            if (addContact != null) {
                addContact.setVisibility(VISIBLE);

                if (rvMessage.getVisibility() == View.VISIBLE) {
                    rvMessage.setVisibility(View.GONE);
                }

                if (rvContact.getVisibility() == View.GONE) {
                    rvContact.setVisibility(View.VISIBLE);
                }

                String s = getText().toString();
                if (!s.isEmpty()) {
                    // The added comma starts a new token, so the filter then runs on the empty
                    // text after the last name.
                    setText(s + ",");
                }
            }
        }
    }

    /**
     * The first picked contact whose name equals the token supplies the number. Otherwise the
     * token is kept only if PhoneNumberUtils accepts it as a global number, and it is dropped if
     * not.
     */
    private void addNumber(String name) {
        for (ItemContact itemContact : arrContact) {
            if (itemContact.getName().equals(name)) {
                arrNum.add(itemContact.getNumber());
                return;
            }
        }

        if (PhoneNumberUtils.isGlobalPhoneNumber(name)) {
            arrNum.add(name);
        }
    }

}
