package com.intuit.modulus.item

/**
 * An item a ModulusAdapter shows; its class picks the Module that binds it.
 */
interface ModuleItem
