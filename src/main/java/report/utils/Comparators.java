/*
 * Shared orderings that sort report agents and frontends by name, for example in
 * SortedMap.entrySorted. The names are compared with String's natural order.
 */
package report.utils;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

import server.protocol2.reporter.RAgent;
import server.protocol2.reporter.RFrontend;

public final class Comparators {
    @NotNull
    public static final Comparator<RAgent> AGENT_BY_NAME = Comparator.comparing(RAgent::getName);
    @NotNull
    public static final Comparator<RFrontend> FRONTEND_BY_NAME = Comparator.comparing(RFrontend::getName);

    private Comparators() {
    }
}
