package ca.ralvivio.ofys.mb.listener;

/**
 * Marks the interfaces that a listener manager hands events to.
 */
public interface IListener {
}
