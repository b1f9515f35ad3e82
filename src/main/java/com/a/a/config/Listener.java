/*
 * Callback contracts: perform runs an action, and ResultListener reports either a dismissal or a
 * result carrying a Listener.
 */
package com.a.a.config;

public interface Listener {

  void perform();

  public interface ResultListener {

    void onDismiss();

    void onResult(Listener listener);

  }
}
