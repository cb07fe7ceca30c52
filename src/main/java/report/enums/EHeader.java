/*
 * Kinds of report header lines, each with the label written before its value. AFormFilter.Header
 * keys an EnumMap by these, so their declaration order here is the order in which the lines appear
 * on the sheet.
 */
package report.enums;

import org.jetbrains.annotations.NotNull;

/**
 * Lines of a report's header, in the order they are written.
 */
public enum EHeader {
    PERIOD("Период"),
    ORGANIZER("Организатор"),
    ACTION("Мероприятие"),
    ACTION_EVENT("Сеанс"),
    SYSTEM("Система"),
    GATEWAY("Поставщик (ВБС)"),
    AGENT("Агент"),
    FRONTEND("Интерфейс"),
    ALL_STATUSES("Все статусы билетов"),
    FULL_REPORT("Полный отчет"),
    CHARGE("С сервисным сбором"),
    DISCOUNT("С учетом скидки");

    @NotNull
    private final String title;

    EHeader(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }
}
