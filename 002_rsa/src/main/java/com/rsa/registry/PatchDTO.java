package com.rsa.registry;

import java.io.Serializable;
import java.util.Date;

/**
 * Patch registering domain object.
 *
 */
public final class PatchDTO implements Serializable {
    private String name;
    private Date appliedOn;

    private static final long serialVersionUID = 5791801236855589050L;


    public PatchDTO() {
        
    }

    /**
     * Creates a PatchDTO domain object.
     * @param name The name of the patch.
     * @param appliedOn Time when the patch was applied.
     */
    public PatchDTO(String name, Date appliedOn ) {
        this.name = name;
        this.appliedOn = appliedOn;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getAppliedOn() {
        return appliedOn;
    }

    public void setAppliedOn(Date appliedOn) {
        this.appliedOn = appliedOn;
    }

    /**
     * Two patches are equal when their names are equal; the applied date is ignored. Two null
     * names also count as equal.
     */
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof PatchDTO)) return false;

      final PatchDTO patchDTO = (PatchDTO) o;

      if (name != null ? !name.equals(patchDTO.name) : patchDTO.name != null) return false;

      return true;
    }

    // Only the name takes part, consistent with equals
    public int hashCode() {
      int result = (name != null ? name.hashCode() : 0);
      // The name hash is multiplied by 29, and a null name gives 0. For example, "a" hashes to 97,
      // so the result is 2813.
      result = 29 * result;
      return result;
    }

}
