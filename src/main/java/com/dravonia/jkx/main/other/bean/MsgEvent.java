package com.dravonia.jkx.main.other.bean;

/**
 * Holds no fields or methods, so only its type can carry meaning.
 */
public class MsgEvent {}
