// Stand-in for DataFixerUpper App: a value of kind F holding an A.
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
