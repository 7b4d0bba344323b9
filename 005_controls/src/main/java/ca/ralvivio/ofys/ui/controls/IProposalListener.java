package ca.ralvivio.ofys.ui.controls;

/**
 * Listens to a completion proposal; the proposals that use it tell it what happened.
 */
public interface IProposalListener {
}
