package client.cassa.pos.sberbank;

import static client.cassa.pos.Fixtures.deviceRun;
import static client.cassa.pos.Fixtures.done;
import static org.junit.jupiter.api.Assertions.assertEquals;

import client.cassa.pos.common.ResultReciever;
import client.cassa.pos.sberbank.listener.PinPadPayListener;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * Runs one card payment through PinPadSberbank with a listener whose save step answers as the test
 * chooses, and compares the exact driver commands printed.
 */
class PinPadSberbankTest {
    private static String pay(boolean saved) throws Exception {
        return deviceRun(r -> PinPadSberbank.pay(new PinPadPayListener() {
            @Override
            public void savePayOperation(ResultReciever<Boolean> reciever, boolean confirmPay, String cheque) {
                // Saving counts only when the test allows it and the confirmPay argument is true.
                reciever.setResult(saved && confirmPay);
            }

            @Override
            public void onSuccess() {
                done(r, null);
            }

            @Override
            public void onError(Exception e) {
                done(r, e);
            }
        }, 1011, new BigDecimal("10.5")));
    }

    @Test
    void payConfirmsWhenSavedAndCancelsWhenNot() throws Exception {
        // The sum 10.5 is sent as Amount=1050, that is times 100. A saved payment ends with
        // command 6001; an unsaved one ends with 6004 and an error that names order 1011.
        assertEquals("SBRFSRV.Server: NFun(4000) {Amount=1050}\nSBRFSRV.Server: NFun(6001)\n", pay(true));
        assertEquals("error: оплата заказа №1011: операция не сохранена и отменена\n"
                + "SBRFSRV.Server: NFun(4000) {Amount=1050}\nSBRFSRV.Server: NFun(6004)\n", pay(false));
    }
}
