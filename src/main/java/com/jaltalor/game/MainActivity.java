/*
 * Declares no members of its own; all behaviour comes from AActivity.
 */
package com.jaltalor.game;

public class MainActivity extends AActivity {
}
