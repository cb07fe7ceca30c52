/*
 * Command-line harness that runs one PinPadSberbank operation chosen by a flag and reports the
 * outcome on the console and in a dialog. main sets the zone preference and loads JacobLibrary,
 * then picks check, pay, return or shift close. Each helper builds an anonymous listener and
 * passes it to the matching PinPadSberbank call. That call reports back through onSuccess or
 * onError. The pay and return listeners answer the save callback with true at once.
 */
package client.cassa.pos.sberbank;

import client.cassa.pos.JacobLibrary;
import client.cassa.pos.common.ResultReciever;
import client.cassa.pos.sberbank.listener.PinPadCheckListener;
import client.cassa.pos.sberbank.listener.PinPadListener;
import client.cassa.pos.sberbank.listener.PinPadPayListener;
import client.cassa.pos.sberbank.listener.PinPadReturnListener;
import client.cassa.utils.GUICommons;
import client.cassa.utils.Pref;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

public class Test {
    private Test() {
    }

    public static void main(String[] args) {
        // These two setup calls run before any flag is examined, so every operation starts after
        // them.
        Pref.setZone(true);

        JacobLibrary.load();
        // Fixed order id, passed only to pay; the return call takes no order id.
        long orderId = 1011;
        BigDecimal amount = BigDecimal.valueOf(0.01);
        // Flags are tested in this order and only the first one found runs, so '-check -pay 5'
        // performs only the check; with no known flag main does nothing.
        if (isArgPresent("-check", args)) {
            check();
            return;
        }
        if (isArgPresent("-pay", args)) {
            String amountStr = getArgValue("-pay", "0.01", args);
            // The text goes through double before BigDecimal.valueOf, so '0.01' gives 0.01; a
            // non-numeric value throws NumberFormatException before any terminal call.
            amount = BigDecimal.valueOf(Double.parseDouble(amountStr));
            pay(orderId, amount);
            return;
        }
        if (isArgPresent("-return", args)) {
            String amountStr = getArgValue("-return", "0.01", args);
            amount = BigDecimal.valueOf(Double.parseDouble(amountStr));
            returnPay(amount);
            return;
        }
        if (isArgPresent("-closeShift", args)) {
            closeShift();
            return;
        }
    }

    private static void check() {
        PinPadCheckListener checkListener = new PinPadCheckListener() {
            @Override
            public void onSuccess() {
                System.out.println("Success!");
                GUICommons.showMessageDialog(null, "Success!");
            }

            @Override
            public void onError(Exception e) {
                System.err.println("Pin-Pad Error!");
                e.printStackTrace();
                GUICommons.showErrorStackTraceDialog(null, "Pin-Pad Error!", e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                System.err.println("Fail!");
                e.printStackTrace();
                GUICommons.showErrorStackTraceDialog(null, "Fail!", e);
            }
        };
        PinPadSberbank.check(checkListener);
    }

    private static void pay(long orderId, @NotNull BigDecimal amount) {
        PinPadPayListener payListener = new PinPadPayListener() {
            @Override
            public void savePayOperation(@NotNull ResultReciever<Boolean> reciever, boolean confirmPay, @NotNull String cheque) {
                // Confirms unconditionally, without looking at confirmPay or the cheque text.
                reciever.setResult(true);
            }

            @Override
            public void onSuccess() {
                System.out.println("Success!");
                GUICommons.showMessageDialog(null, "Success!");
            }

            @Override
            public void onError(@NotNull Exception e) {
                System.err.println("Fail!");
                e.printStackTrace();
                GUICommons.showErrorStackTraceDialog(null, "Fail!", e);
            }
        };
        PinPadSberbank.pay(payListener, orderId, amount);
    }

    private static void returnPay(@NotNull BigDecimal amount) {
        PinPadReturnListener returnListener = new PinPadReturnListener() {
            @Override
            public void saveReturnOperation(@NotNull ResultReciever<Boolean> reciever, boolean confirmReturn, @NotNull String cheque) {
                // Same unconditional confirmation as in pay; confirmReturn and the cheque are
                // ignored.
                reciever.setResult(true);
            }

            @Override
            public void onSuccess() {
                System.out.println("Success!");
                GUICommons.showMessageDialog(null, "Success!");
            }

            @Override
            public void onError(@NotNull Exception e) {
                System.err.println("Fail!");
                e.printStackTrace();
                GUICommons.showErrorStackTraceDialog(null, "Fail!", e);
            }
        };
        PinPadSberbank.returnPay(returnListener, amount);
    }

    private static void closeShift() {
        PinPadListener pinPadListener = new PinPadListener() {
            @Override
            public void onSuccess() {
                System.out.println("Success!");
                GUICommons.showMessageDialog(null, "Success!");
            }

            @Override
            public void onError(Exception e) {
                System.err.println("Pin-Pad Error!");
                e.printStackTrace();
                GUICommons.showErrorStackTraceDialog(null, "Pin-Pad Error!", e);
            }
        };
        PinPadSberbank.closeShift(pinPadListener);
    }

    private static boolean isArgPresent(@NotNull String keyName, @NotNull String[] args) {
        // Exact, case-sensitive match against every argument, including tokens that are values of
        // other flags.
        for (String arg : args) {
            if (!keyName.equals(arg)) continue;
            return true;
        }
        return false;
    }

    // Returns the argument following keyName, or defaultValue if it is missing or is another key
    @NotNull
    private static String getArgValue(@NotNull String keyName, @NotNull String defaultValue, String[] args) {
        String value = null;
        // The bound stops one short of the end so args[i + 1] always exists, and a key in last
        // position is never matched. Each match overwrites value, so the last occurrence wins. For
        // example, ['-pay','5'] gives '5', and ['-pay'] gives the caller's default '0.01'.
        for (int i = 0; i < -1 + args.length; ++i) {
            if (!keyName.equals(args[i])) continue;
            // A following token starting with '-' counts as another key and resets any earlier
            // match, so '-pay -5' falls back to the default.
            value = args[1 + i].startsWith("-") ? null : args[1 + i];
        }
        return value == null ? defaultValue : value;
    }
}
