package com.jaltero.modules.inventory.entities

/** What the filter drawer keeps of an earlier choice, per task type. */
class FilterHistoryBean
