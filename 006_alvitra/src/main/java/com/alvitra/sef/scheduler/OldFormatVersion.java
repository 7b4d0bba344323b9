package com.alvitra.sef.scheduler;

/** Stored-object formats of earlier releases that loading migrates. */
public enum OldFormatVersion {
    FORMAT_2022, FORMAT_2023_1, FORMAT_2023_2, FORMAT_2024_1
}
