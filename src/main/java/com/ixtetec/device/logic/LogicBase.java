/*
 * Base class with empty lifecycle hooks that subclasses may override.
 */
package com.ixtetec.device.logic;

public abstract class LogicBase {

    public void Init() {}

    public void OnSaveState() {}

    public void OnLoadState() {}

    public void LoadStaticData() {}
}
