/*
 * Static checks for the account forms. Each public method inspects one widget or string, tells the
 * user about a failure through a Toast, an inline field error or an alert dialog, and returns
 * whether the input passed. The Toast and field-error texts are read from
 * MainActivity.getInstance()'s resources, so that instance must exist whenever these checks run.
 * validatePasswordConfirmation ends by calling validatePassword, so a matching pair must still
 * meet the length rule.
 */
package app.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obrovan.alefdarts.MainActivity;

import com.obrovan.alefdarts.R;

public abstract class FormValidator {
    /**
     * Rejects empty text first, then requires the whole string, not just a part of it, to match
     * Android's built-in email address pattern.
     */
    private static boolean isValidEmail(EditText email) {
        String e = email.getText().toString();
        return !TextUtils.isEmpty(e) && Patterns.EMAIL_ADDRESS.matcher(e).matches();
    }

    private static boolean isEmpty(EditText current) {
        String t = current.getText().toString();
        return TextUtils.isEmpty(t);
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * A ticked box passes silently. An unticked one shows a short Toast and returns false, and the
     * box itself is left as it is.
     */
    public static boolean isAgreementChecked(AppCompatActivity activity, CheckBox agreementBox) {
        if(!agreementBox.isChecked()) {
            Toast.makeText(activity,
                    MainActivity.getInstance().getResources().getString(R.string.agreementRequired),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns true at the first character that is not a plain space, so a tab or newline counts as
     * content. The dialog is shown only when the scan reaches the last index still on spaces. For
     * example, "  " reaches i == 1 on a space and shows the dialog. An empty string never enters
     * the loop and returns false with no dialog at all.
     */
    public static boolean isNotBlank(Context context, String content) {
        for(int i=0; i<content.length(); i++) {
            if(content.charAt(i) != ' ') {
                return true;
            }

            if(i == content.length()-1) {
                AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);
                errorDialog.setTitle(context.getResources().getString(R.string.blankInput));
                errorDialog.setMessage(context.getResources().getString(R.string.blankInput));
                errorDialog.setPositiveButton("OK", (dialog, id) -> cancelDialog(dialog, id));
                errorDialog.show();
                return false;
            }
        }
        return false;
    }

    public static boolean hasSpinnerSelection(AppCompatActivity activity, Spinner spinner) {
        // A null spinner is handled the same way as a spinner with no selected item: a Toast and
        // false.
        if(spinner == null || spinner.getSelectedItem() == null) {
            Toast.makeText(activity,
                    MainActivity.getInstance().getResources().getString(R.string.selectionRequired),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Empty input sets the "required" error on the field. Non-empty text that fails isValidEmail
     * sets the "invalid" error instead. Only one error is set per call.
     */
    public static boolean validateEmail(EditText email) {
        if(isEmpty(email)) {
            email.setError(MainActivity.getInstance().getResources().getString(R.string.emailRequired));
            return false;
        }
        if(isValidEmail(email)) {
            return true;
        }
        email.setError(MainActivity.getInstance().getResources().getString(R.string.emailInvalid));
        return false;
    }

    public static boolean validatePassword(EditText password) {
        if(isEmpty(password)) {
            password.setError(MainActivity.getInstance().getResources().getString(R.string.passwordRequired));
            return false;
        }
        // Length is counted in UTF-16 chars, so "12345" fails and "123456" passes.
        if(password.getText().toString().length() >= 6) {
            return true;
        }
        password.setError(MainActivity.getInstance().getResources().getString(R.string.passwordTooShort));
        return false;
    }

    /**
     * The checks run in a fixed order. An empty confirmation gets an inline error. A pair that
     * differs by exact, case-sensitive comparison gets a Toast. A matching pair returns
     * validatePassword on the first field, which sets any error on that field.
     */
    public static boolean validatePasswordConfirmation(AppCompatActivity activity, EditText password, EditText confirmation) {
        if(isEmpty(confirmation)) {
            confirmation.setError(MainActivity.getInstance().getResources().getString(R.string.passwordRequired));
            return false;
        }
        if(password.getText().toString().equals(confirmation.getText().toString())) {
            return validatePassword(password);
        }
        Toast.makeText(activity,
                MainActivity.getInstance().getResources().getString(R.string.passwordMismatch),
                Toast.LENGTH_SHORT).show();
        return false;
    }
}
