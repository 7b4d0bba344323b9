/*
 * Declares no members, so implementing it adds no behavior.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

public interface IAssistText {
}
