/*
 * Stand-in for libopenal, the engine's sound library: the Java code only loads it, so it is empty.
 */
int openal_stand_in;
