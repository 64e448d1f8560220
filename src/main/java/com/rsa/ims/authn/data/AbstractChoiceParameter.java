package com.rsa.ims.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Choice parameters provide a list of options from which the user can choose.
 * This parameter stores the selected parameter as well as the selected index.
 *
 */
public abstract class AbstractChoiceParameter extends AbstractParameter {


  private static final long serialVersionUID = 3323714501811544826L;

  /**
   * -1 means no choice has been selected yet. The setter does not check the index against the
   * length of getParameters().
   */
  private int selectedIndex = -1;

  /**
   * Get the selected index.  This only makes sense if the choices are presented as
   * a list somewhere.
   * @return
   */
  public int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Set the selected index.  This only makes sense if the choices are presented as
   * a list somewhere.
   * @param selectedIndex
   */
  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  public abstract Parameter[] getParameters();

  public abstract void setParameters(Parameter[] argParameters);

  @Override
  public boolean equals(Object object) {
    // The instanceof check admits any subclass. Each subclass then adds its own fields on top of
    // this comparison.
    if (!(object instanceof AbstractChoiceParameter)) {
      return false;
    }
    AbstractChoiceParameter rhs = (AbstractChoiceParameter) object;
    return new EqualsBuilder()
    .appendSuper(super.equals(object))
    .append(selectedIndex, rhs.selectedIndex)
    .isEquals();
  }

  @Override
  public int hashCode() {
    // selectedIndex is hashed together with the base fields so that objects that are equal here
    // also hash alike.
    return new HashCodeBuilder(574270089, 210949587).appendSuper(super.hashCode()).append(
            selectedIndex).toHashCode();
  }

  /*
   * (non-Javadoc)
   * @see com.rsa.ims.authn.data.AbstractParameter#toString()
   */
  @Override
  public String toString() {
    // getParameters() is called so that whatever array the subclass holds is printed.
    return new ToStringBuilder(this).append("promptKey", getPromptKey()).append("value",
            getValue()).append("parameters", getParameters()).append("helpObject",
            getHelpObject()).append("selectedIndex", selectedIndex).toString();
  }
}
