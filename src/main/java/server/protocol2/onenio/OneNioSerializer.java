package server.protocol2.onenio;

import one.nio.serial.Repository;

/**
 * The one-nio set-up of the protocol. Requests and responses travel as one-nio's persist form,
 * which carries the class descriptions, so the other process needs no shared repository.
 */
public final class OneNioSerializer {
    private OneNioSerializer() {
    }

    /**
     * @param stubs true: a class this side lacks is read as a generated stub (the client, talking to a
     *              newer server); false: such a read fails (a server generates no classes from what clients send)
     */
    public static void init(boolean stubs) {
        Repository.setOptions(stubs ? Repository.DEFAULT_OPTIONS : 0);
    }
}
