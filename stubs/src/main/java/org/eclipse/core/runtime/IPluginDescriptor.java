// Stand-in for the Eclipse 2.x compatibility type org.eclipse.core.runtime.IPluginDescriptor, for compiling only.
// The Eclipse jars are signed, so loading this unsigned class in their package throws SecurityException:
// it must stay unloaded at run time (plug-ins are constructed with null).
package org.eclipse.core.runtime;

public interface IPluginDescriptor {
}
