/*
 * Gives the abstract AWT Component a concrete subclass that adds nothing.
 */
package com.nortatix.graphics;

import java.awt.Component;

public class LightweightComponent extends Component
{
	public LightweightComponent() { }
}
