package com.evdero.sqlife.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/** One row of the key mapping: an action name and its key combination. */
@Data
@AllArgsConstructor
public class ActionKey {
    private String action;
    private String key;
}
