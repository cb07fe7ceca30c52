/*
 * Names the report forms; each constant carries the title that AFormFilter.write puts on the
 * sheet's first line.
 */
package report.enums;

import org.jetbrains.annotations.NotNull;

public enum EForm {
    FORM_24("Продажи и возвраты билетов по заказам"),
    FORM_26("Реестр продаж и возвратов билетов"),
    FORM_27("Продажи и возвраты билетов по агентам и интерфейсам");

    @NotNull
    private final String title;

    EForm(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }
}
