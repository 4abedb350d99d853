// Stand-in for the material library demo app's ripple listener: told when a ripple layout has been tapped.
package com.rey.material.demo;

public interface a_2 {
    void a(a view);
}
