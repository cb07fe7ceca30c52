package common.svg;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A formatter for prices.
 */
public class PriceFormatter {

    /**
     * NumberFormat is not synchronized, so one formatter should not be used by several threads at
     * once.
     */
    @NotNull
    private final NumberFormat priceFormat;
    @Nullable
    private final Currency currency;

    /**
     * Constructs a price formatter instance for default locale and currency.
     */
    public PriceFormatter() {
        priceFormat = NumberFormat.getCurrencyInstance();
        currency = priceFormat.getCurrency();
    }

    /**
     * Constructs a price formatter instance for a specified locale and its default currency.
     *
     * @param locale The locale for which instance of the price formatter is to be constructed.
     */
    public PriceFormatter( @NotNull Locale locale) {
        priceFormat = NumberFormat.getCurrencyInstance( locale);
        currency = priceFormat.getCurrency();
    }

    /**
     * Constructs a price formatter instance for a specified currency and default locale.
     *
     * @param currency The currency for which instance of the price formatter is to be constructed.
     */
    public PriceFormatter( @NotNull Currency currency) {
        priceFormat = NumberFormat.getCurrencyInstance();
        priceFormat.setCurrency( currency);
        this.currency = currency;
    }

    /**
     * Constructs a price formatter instance for a specified locale and currency.
     *
     * @param locale The locale for which instance of the price formatter is to be constructed.
     * @param currency The currency for which instance of the price formatter is to be constructed.
     */
    public PriceFormatter( @NotNull Locale locale, @NotNull Currency currency) {
        priceFormat = NumberFormat.getCurrencyInstance( locale);
        // Set after creation so the symbol names this currency while separators and symbol
        // placement stay those of the locale.
        priceFormat.setCurrency( currency);
        this.currency = currency;
    }

    /**
     * Constructs price formatter with custom number formatting.
     *
     * @param priceFormat The custom number formatting instance.
     */
    public PriceFormatter( @NotNull NumberFormat priceFormat) {
        // Stored without a copy, so later changes the caller makes to this format show in the
        // output.
        this.priceFormat = priceFormat;
        // A format without currency support throws UnsupportedOperationException here.
        currency = priceFormat.getCurrency();
    }

    @NotNull
    public String format( Object price) {
        // A null or non-Number price throws IllegalArgumentException.
        return priceFormat.format(price);
    }
}
