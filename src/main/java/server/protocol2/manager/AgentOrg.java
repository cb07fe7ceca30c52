/*
 * Holds a serializable agent organization record. Its id, entity and name are fixed at
 * construction, while the INN, the acquiring setting and the disabled flag start with defaults and
 * can be changed afterwards. Equality and hashing depend on the id alone.
 */
package server.protocol2.manager;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import server.protocol2.common.AcquiringObj;

public class AgentOrg implements Serializable {

  private static final long serialVersionUID = 214300148308776507L;

  private long id;
  @NotNull private AuthorityObj.Entity entity;
  @NotNull private String name;
  /**
   * The INN, acquiring and disabled fields start as an empty string, `AcquiringObj.getNone()` and
   * false, so a freshly built instance never holds null.
   */
  @NotNull private String inn = "";
  @NotNull private AcquiringObj acquiring = AcquiringObj.getNone();
  private boolean disabled = false;

  public AgentOrg(long id, @NotNull AuthorityObj.Entity entity, @NotNull String name) {
    this.id = id;
    this.entity = entity;
    this.name = name;
  }

  public long getId() {
    return id;
  }

  @NotNull public AuthorityObj.Entity getEntity() {
    return entity;
  }

  @NotNull public String getName() {
    return name;
  }

  @NotNull public String getInn() {
    return inn;
  }

  public void setInn(@NotNull String inn) {
    this.inn = inn;
  }

  @NotNull public AcquiringObj getAcquiring() {
    return acquiring;
  }

  public void setAcquiring(@NotNull AcquiringObj acquiring) {
    this.acquiring = acquiring;
  }

  public boolean isDisabled() {
    return disabled;
  }

  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof AgentOrg)) return false;
    AgentOrg agentOrg = (AgentOrg) o;
    // Only the id is compared, so two records with the same id but different names or flags are
    // equal.
    return id == agentOrg.id;
  }

  @Override
  public int hashCode() {
    // The upper and lower 32 bits of the id are folded together, matching `equals` because both
    // use only the id.
    return (int) (id ^ (id >>> 32));
  }

  @Override
  public String toString() {
    // A disabled organization named "North" prints as "North [disabled]", and an enabled one
    // prints as "North".
    return name + (disabled ? " [disabled]" : "");
  }
}
