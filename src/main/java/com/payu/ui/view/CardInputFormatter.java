/*
 * Formats card-form input as it is typed, acting as a TextWatcher attached to one EditText. For
 * the field whose id is etExpiry it checks the month and inserts a slash after it. For other
 * fields with a non-zero separator it strips non-digits and regroups the digits, using a 4-6-5
 * layout for numbers starting with 34 or 37 on the card-number field. Each pass detaches the
 * watcher before rewriting the text and reattaches it afterwards, then reports the resulting text
 * and the field id to the listener when one is set. beforeTextChanged records the prior length,
 * which the expiry branch uses to recognise deletions.
 */
package com.payu.ui.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.payu.ui.IdRes;
import com.payu.ui.view.fragments.AddCardFragment;
import com.payu.ui.view.fragments.FragmentMarker;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class CardInputFormatter implements TextWatcher {

    /**
     * Counts the separator as part of a group: digits are split every groupSize - 1 characters, so
     * 5 gives groups of four digits.
     */
    public int groupSize;
    /**
     * The char value 0 turns formatting off, and the raw text is only forwarded to the listener.
     */
    public char separator;
    /**
     * Must be an AddCardFragment, because every notification casts it to that type.
     */
    public FragmentMarker inputListener;
    public EditText editText;
    /**
     * Length of the formatted text after the last non-expiry pass; comparing against it tells an
     * insertion from a deletion when the cursor is moved.
     */
    public int previousLength;
    /**
     * Set by beforeTextChanged and read only by the expiry branch to detect that characters were
     * removed.
     */
    public int lengthBeforeChange;
    /**
     * Recomputed only for the card-number field, so other fields keep whatever value the last
     * card-number pass left.
     */
    public boolean isAmexCard;

    public CardInputFormatter(EditText editText, int groupSize, char separator, FragmentMarker inputListener) {
        this.editText = editText;
        this.groupSize = groupSize;
        this.separator = separator;
        this.inputListener = inputListener;
    }

    /**
     * Inserts a slash before the third character and copies everything else unchanged, so "1225"
     * becomes "12/25", "123" becomes "12/3", and inputs of two characters or fewer come back as
     * they are.
     */
    public final String formatExpiryDate(String expiryDateString) {
        StringBuilder validExpiryDateString = new StringBuilder();
        int length = expiryDateString.length();
        int monthCountToHandle = 0;
        for (int i = 0; i < length; i++) {
            char ch = expiryDateString.charAt(i);
            if (monthCountToHandle == 2) {
                validExpiryDateString.append("/");
            }
            validExpiryDateString.append(ch);
            ++monthCountToHandle;
        }
        return validExpiryDateString.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // A null sequence is recorded as length 0, which keeps the expiry deletion check from
        // firing.
        lengthBeforeChange = charSequence != null ? charSequence.length() : 0;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String cardNumberWithoutSpaces = "";
        // Expiry handling picks a case by the new length: a shrink without a slash, exactly five
        // characters, exactly three, or fewer than three; a length of four falls through with no
        // change.
        if (editText != null && editText.getId() == IdRes.etExpiry) {
            if (editText != null) {
                // Detaching first keeps the setText and clear calls below from calling
                // afterTextChanged again while this pass is still running.
                editText.removeTextChangedListener(this);
            }
            /* Handles deletion: when the '/' separator is gone and more than two
               characters remain, the month is validated and the separator re-inserted. */
            if (lengthBeforeChange > 0 && lengthBeforeChange > editable.length()) {
                // After a deletion removed the slash, for example "12/3" edited to "123", the
                // first two characters are checked as a month and the slash is put back ("12/3");
                // an invalid month clears the field.
                if (-1 == StringsKt.indexOf(editable, "/", 0, true) && editable.length() > 2) {
                    CharSequence sequenceMonth = editable.subSequence(0, 2);
                    String validMonth = sequenceMonth.toString();
                    if (isValidMonth(validMonth)) {
                        cardNumberWithoutSpaces = editable.toString();
                        cardNumberWithoutSpaces = formatExpiryDate(cardNumberWithoutSpaces);
                        if (editText != null) {
                            editText.setText(cardNumberWithoutSpaces);
                        }
                        if (editText != null) {
                            editText.setSelection(cardNumberWithoutSpaces.length());
                        }
                    } else {
                        if (editText != null) {
                            Editable editableText = editText.getText();
                            if (editableText != null) {
                                editableText.clear();
                            }
                        }
                    }
                }
            } else if (editable.length() == 5) {

                // A full "MM/YY" entry is only checked for its month; "13/25" is cleared and
                // "12/25" is kept as it is.
                CharSequence sequenceMonth = editable.subSequence(0, 2);
                String validMonth = sequenceMonth.toString();

                if (!isValidMonth(validMonth)) {
                    editable.clear();
                }
            } else if (editable.length() == 3) {
                // The third typed character triggers the slash: "123" becomes "12/3" with the
                // cursor at the end, while "133" is cleared because 13 is not a month.
                CharSequence sequenceMonth = editable.subSequence(0, 2);
                String validMonth = sequenceMonth.toString();
                if (isValidMonth(validMonth)) {
                    cardNumberWithoutSpaces = editable.toString();
                    cardNumberWithoutSpaces = formatExpiryDate(cardNumberWithoutSpaces);
                    if (editText != null) {
                        editText.setText(cardNumberWithoutSpaces);
                    }
                    if (editText != null) {
                        editText.setSelection(cardNumberWithoutSpaces.length());
                    }
                } else  {
                    if (editText != null) {
                        Editable editableText = editText.getText();
                        if (editableText != null) {
                            editableText.clear();
                        }
                    }
                }
            } else if (editable.length() < 3 && !isValidMonth(editable.toString())) {
                // One or two characters that cannot start a month are cleared at once, for example
                // "2" or "00", while "0", "1" and "12" are kept.
                if (editText != null) {
                    Editable editableText = editText.getText();
                    if (editableText != null) {
                        editableText.clear();
                    }
                }
            }
            // The text is read back from the field after any rewrite, so the listener sees the
            // formatted or cleared value.
            if (inputListener != null) {
                Integer validID = editText != null ? editText.getId() : null;
                ((AddCardFragment) inputListener).onInputChanged(String.valueOf(editText != null ? editText.getText() : null), validID);
            }
            if (editText != null) {
                // Reattached only after all edits, so the next user keystroke is watched again.
                editText.addTextChangedListener(this);
            }
        } else {
            if (editable.length() > 0) {
                // With a zero separator the else branch below only forwards the raw text.
                if (!Character.valueOf(separator).equals((char) 0)) {
                    String originalString = editable.toString();
                    // Existing separators and any other non-digit characters are removed, so
                    // regrouping always starts from bare digits.
                    String cardNumber = Pattern.compile("[^0-9]").matcher(originalString).replaceAll("");
                    if (editText != null && editText.getId() == IdRes.et_add_card) {
                        // Numbers that start with 34 or 37 and contain at least one more digit are
                        // treated as Amex.
                        Pattern p = Pattern.compile("^3[47][\\d]+");
                        Matcher m = p.matcher(cardNumber);
                        isAmexCard = m.matches();
                    }
                    // When the input holds no digits, the formatted result stays empty and the
                    // field is cleared by the setText below.
                    if (!TextUtils.isEmpty(cardNumber) && !StringsKt.equals(cardNumber.toString(), String.valueOf(separator), true)) {
                        int length = cardNumber.length();
                        StringBuilder validCardNumber = new StringBuilder();

                        for (int i = 0; i < length; i++) {
                            validCardNumber.append(cardNumber.charAt(i));

                            // Amex numbers are grouped after the 4th and the 10th digit.
                            if (isAmexCard) {
                                if ((((i + 1) == 4) || (((i + 1) == 10)))
                                        && (i + 1) != length) {
                                    validCardNumber.append(separator);
                                }
                            } else {
                                // With groupSize 5 and a space separator, "4111111111111111"
                                // becomes "4111 1111 1111 1111"; no separator is added after the
                                // last digit.
                                if (((i + 1) % (groupSize - 1) == 0) && (i + 1) != length) {
                                    validCardNumber.append(separator);
                                }
                            }
                        }

                        cardNumberWithoutSpaces = validCardNumber.toString();
                    }
                    // Moves the cursor to account for inserted or removed separators.
                    Integer selectionIndex = editText != null ? editText.getSelectionStart() : null;
                    // The cursor position was read before setText, because setText resets the
                    // selection.
                    if (editText != null) {
                        editText.removeTextChangedListener(this);
                    }
                    if (editText != null) {
                        editText.setText(cardNumberWithoutSpaces);
                    }
                    Integer length = cardNumberWithoutSpaces.length();
                    // When the cursor is not already at the end, it is shifted by one if it sits
                    // at a separator boundary, forward when the text grew since the last pass and
                    // backward when it shrank; otherwise it goes to the end.
                    if (!Objects.equals(selectionIndex, length) && length > 0) {
                        if (isAmexCard) {
                            // Positions 5 and 12 are just past the two Amex separators (4 digits
                            // plus one separator, then 6 more digits plus one separator); position
                            // 15 is sent to the end of the text.
                            if ((selectionIndex != null && selectionIndex == 5) || (selectionIndex != null && selectionIndex == 12)) {
                                if (length > previousLength) {
                                    selectionIndex = selectionIndex + 1;
                                } else if (length < previousLength) {
                                    selectionIndex = selectionIndex - 1;
                                }
                            } else if (selectionIndex != null && selectionIndex == 15) {
                                selectionIndex = length;
                            }
                        } else {
                            // With groupSize 5, positions 5, 10 and 15 are just past a separator,
                            // so the cursor steps over it.
                            if ((selectionIndex > 0 && selectionIndex % groupSize == 0)) {
                                if (length > previousLength) {
                                    selectionIndex = selectionIndex + 1;
                                } else if (length < previousLength) {
                                    selectionIndex = selectionIndex - 1;
                                }
                            }
                        }
                        if (editText != null) {
                            editText.setSelection(selectionIndex);
                        }
                    } else {
                        if (editText != null) {
                            Editable editableText = editText.getText();
                            // Puts the cursor after the last character of the rewritten text.
                            editText.setSelection((Integer) (editableText != null ? editableText.length() : null));
                        }
                    }
                    if (editText != null) {
                        editText.addTextChangedListener(this);
                    }
                    // Stored only after the cursor logic, because that logic compares the new
                    // length with the previous one.
                    previousLength = length;
                    if (inputListener != null) {
                        Integer validID = editText != null ? editText.getId() : null;
                        ((AddCardFragment) inputListener).onInputChanged(cardNumberWithoutSpaces, validID);
                    }

                } else {
                    // Without a separator the text is passed on unformatted.
                    if (inputListener != null) {
                        String inputCharacter = editable.toString();
                        Integer validID = editText != null ? editText.getId() : null;
                        ((AddCardFragment) inputListener).onInputChanged(inputCharacter, validID);
                    }
                }

            } else {
                // An emptied field resets the length history, so the next insertion counts as
                // growth.
                previousLength = 0;
                if (inputListener != null) {
                    String inputCharacter = editable.toString();
                    Integer validID = editText != null ? editText.getId() : null;
                    ((AddCardFragment) inputListener).onInputChanged(inputCharacter, validID);
                }
            }
        }
    }

    /**
     * Accepts a single digit of 0 or 1 as a month still being typed, and two digits from 01 to 12.
     * Both sides of the single "|" are always evaluated, and an empty string returns false.
     */
    public final boolean isValidMonth(String validMonth) {

        if ((validMonth.length() == 1 && (Integer.parseInt(validMonth) < 2))
                | ((validMonth.length() == 2) && (Integer.parseInt(validMonth) > 0) && (Integer.parseInt(validMonth) < 13))) {
            return true;
        }
        return false;
    }
}
