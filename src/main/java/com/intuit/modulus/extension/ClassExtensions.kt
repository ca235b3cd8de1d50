package com.intuit.modulus.extension

import java.lang.reflect.ParameterizedType

/**
 * Every interface the object's class and its superclasses implement directly.
 */
fun Any.getInterfaces(): List<Class<*>> {
    val interfaces = mutableListOf<Class<*>>()
    var clazz: Class<*>? = javaClass
    while (clazz != null) {
        interfaces.addAll(clazz.interfaces)
        clazz = clazz.superclass
    }
    return interfaces
}

/**
 * The class given as first type argument to the nearest generic superclass, e.g. I of a
 * Module<I, VH> subclass.
 */
@Suppress("UNCHECKED_CAST")
fun Any.getTypeArgument(): Class<out Any> {
    var clazz: Class<*> = javaClass
    while (clazz.genericSuperclass !is ParameterizedType) {
        clazz = clazz.superclass
    }
    val argument = (clazz.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    return (if (argument is ParameterizedType) argument.rawType else argument) as Class<out Any>
}
