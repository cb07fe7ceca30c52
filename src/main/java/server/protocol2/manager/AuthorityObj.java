package server.protocol2.manager;

/**
 * Authority of an organisation in the service.
 */
public class AuthorityObj {
    private AuthorityObj() {
    }

    /**
     * The kinds of organisation an agent can be.
     */
    public enum Entity {
        LEGAL_ENTITY, INDIVIDUAL_ENTREPRENEUR
    }
}
