/*
 * Declares no members, and because it is final it cannot be subclassed to gain any.
 */
package com.midario.zztong.ui;

public final class EmptyResources
{
}
