package com.mivevo.a2.bean;

import java.io.Serializable;

/**
 * A stored map of the A2 robots, as kept in the local cache. The app only holds these in a list.
 */
public class MemoryMap implements Serializable {
}
