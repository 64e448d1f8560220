package com.rsa.ims.extensions;

import com.rsa.ims.components.spring.IMSApplicationListener;
import com.rsa.ims.components.spring.IMSEvent;

/**
 * Used to signal that there were changes to a plugin
 */
public class PluginChangeEvent extends IMSEvent {

  /**
   * Serialization version for this event type; keep it stable so serialized events stay
   * compatible.
   */
  private static final long serialVersionUID = -8904100835799320614L;

  /**
   * Constructor
   * 
   * @param source
   *          The event source defines the location of an event and that event
   *          location is used to determine if it should be propagated. In this
   *          case, the source of this event will be used to make sure the
   *          events is propagated to only the location effected by the plugin
   *          changes.
   */
  public PluginChangeEvent(Object source) {
    // The source also decides where the event is propagated, so pass the location affected by the
    // plugin change.
    super(source);
  }

  @Override
  public Class<? extends IMSApplicationListener> getListenerClass() {
    // Routes this event only to listeners registered as PluginChangeListener.
    return PluginChangeListener.class;
  }

}
