// Stand-in for AndEngine's IResolutionPolicy: how the surface is sized (nothing is drawn, so only recorded).
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
