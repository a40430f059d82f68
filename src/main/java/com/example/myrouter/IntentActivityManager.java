/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.example.myrouter;

public class IntentActivityManager {
}
